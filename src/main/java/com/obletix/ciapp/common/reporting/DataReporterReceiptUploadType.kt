/*
 * Two receipt upload sources, the camera or the library, with one constant each.
 */
package com.obletix.ciapp.common.reporting

enum class DataReporterReceiptUploadType { CAMERA, LIBRARY }
