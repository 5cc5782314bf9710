package com.obletix.ciapp.common.imageloader

import android.content.Context
import com.bumptech.glide.Registry
import e0.a0_2
import f.f.a.c
import f.f.a.d
import f.f.a.e
import f.f.a.n.j.a0.g
import f.f.a.n.j.a0.h
import f.f.a.p.a
import r.a.b.b.b
import java.io.InputStream
import java.util.concurrent.TimeUnit

class GlideModule : a() {
    override fun a(context: Context, builder: d) {
        builder.e = h(DEFAULT_DISK_CACHE_SIZE.toLong())
        builder.h = g(context, DEFAULT_DISK_CACHE_SIZE.toLong())
        // Built once and kept in the shared static, so later calls reuse it.
        if (f.f.a.r.d.A == null) {
            f.f.a.r.d.A = f.f.a.r.d().d().c()
        }
        val requestOptionsFactory = e(builder, f.f.a.r.d.A)
        b.b(requestOptionsFactory, "Argument must not be null")
        builder.l = requestOptionsFactory
    }
    override fun a(context: Context, glide: c, registry: Registry) {
        val client = a0_2.b()
                .b(NETWORK_CACHE_TIMEOUT, TimeUnit.MILLISECONDS)
                .a(NETWORK_CACHE_TIMEOUT, TimeUnit.MILLISECONDS)
                .a()
        registry.a_5.b(f.f.a.n.k.g::class.java, InputStream::class.java, f.f.a.m.a.c.a(client))
    }

    companion object {
        /**
         * 20_000 ms = 20 seconds, used for both timeouts set on the client.
         */
        private const val NETWORK_CACHE_TIMEOUT = 20_000L
        // 20 MB
        private const val DEFAULT_DISK_CACHE_SIZE = 20971520
    }
}
