/*
 * Three receipt picture kinds: automatic, manual, or from the library.
 */
package com.obletix.ciapp.common.reporting

enum class DataReporterReceiptPictureType { AUTO, MANUAL, LIBRARY }
