/*
 * A callable used as a multipart form-building block. It appends the given bytes as one part named
 * "file", with a Content-Disposition header carrying the file name and the given content type.
 */
package com.galnevex.dalravex.data.api

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Multipart form data helper class
 * Used to process file upload form data
 */
class MultipartFileBlock(
    private val fileBytes: ByteArray,
    private val fileName: String,
    private val contentType: String
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        formData.append(
            key = "file",
            value = fileBytes,
            headers = Headers.build {
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                append(HttpHeaders.ContentType, contentType)
            }
        )
    }
}
