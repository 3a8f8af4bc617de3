/*
 * A single shared instance serves every load, and Java callers reach it through the static
 * getInstance; the private constructor blocks other instances. Each image is decoded inside
 * ImageView.setImageURI on the calling thread.
 */
package com.meltatec.NPC.model

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.huantansheng.easyphotos.engine.ImageEngine

/** The image engine handed to EasyPhotos: shows a photo straight from its uri. */
class GlideEngineModel private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        imageView.setImageURI(uri)
    }

    companion object {
        private val instance = GlideEngineModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
