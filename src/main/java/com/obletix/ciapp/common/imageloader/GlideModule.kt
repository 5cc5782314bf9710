/*
 * Configures Glide at startup. applyOptions sets builder fields from a 20 MB size and a shared
 * request options value. registerComponents registers a loader built around an OkHttp client with
 * 20 second timeouts.
 */
package com.obletix.ciapp.common.imageloader

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import f.f.a.e
import f.f.a.n.j.a0.g
import f.f.a.n.j.a0.h
import okhttp3.OkHttpClient
import r.a.b.b.b
import java.io.InputStream
import java.util.concurrent.TimeUnit

class GlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // DEFAULT_DISK_CACHE_SIZE is 20 × 1024 × 1024 = 20971520, widened to Long for both calls.
        builder.e = h(DEFAULT_DISK_CACHE_SIZE.toLong())
        builder.h = g(context, DEFAULT_DISK_CACHE_SIZE.toLong())
        // A is built only while it is null, so later calls reuse the same value.
        if (f.f.a.r.d.A == null) {
            f.f.a.r.d.A = f.f.a.r.d().d().c()
        }
        val requestOptionsFactory = e(builder, f.f.a.r.d.A)
        b.b(requestOptionsFactory, "Argument must not be null")
        builder.l = requestOptionsFactory
    }
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Read and connect timeouts both use NETWORK_CACHE_TIMEOUT: 20_000 ms, which is 20 seconds
        // each.
        val client = OkHttpClient.Builder()
                .readTimeout(NETWORK_CACHE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(NETWORK_CACHE_TIMEOUT, TimeUnit.MILLISECONDS)
                .build()
        registry.a_5.b(f.f.a.n.k.g::class.java, InputStream::class.java, f.f.a.m.a.c.a(client))
    }

    companion object {
        private const val NETWORK_CACHE_TIMEOUT = 20_000L
        // 20 MB
        private const val DEFAULT_DISK_CACHE_SIZE = 20971520
    }
}
