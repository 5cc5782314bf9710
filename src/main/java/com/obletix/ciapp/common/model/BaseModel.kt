package com.obletix.ciapp.common.model

/**
 * Marker interface for models.
 */
interface BaseModel
