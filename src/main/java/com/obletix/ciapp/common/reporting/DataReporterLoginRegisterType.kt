/*
 * Fixed set of three login or registration kinds, one constant for each.
 */
package com.obletix.ciapp.common.reporting

enum class DataReporterLoginRegisterType { EMAIL, FACEBOOK, APPLE }
