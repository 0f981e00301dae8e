/*
 * Lists the request and response model classes used for drone service events as Kotlin class
 * references, so that code needing the event payload types can get them from a single list.
 */
package io.pelsavex.drone.extensions

import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import kotlin.reflect.KClass

/**
 * Builds a new list on each call, with the response models first and StartTransferRequest placed
 * among them.
 */
fun getEventModelAnnotationClasses(): List<KClass<*>> = listOf(
    TransferErrorResponse::class,
    TransferProgressResponse::class,
    StartTransferResponse::class,
    FileTransferredResponse::class,
    StartTransferRequest::class,
    ProductInfoResponse::class,
    ErrorResponse::class
)
