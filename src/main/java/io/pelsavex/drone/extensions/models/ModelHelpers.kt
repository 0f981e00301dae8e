/*
 * Finds the Parcelable model class annotated for an event, then uses that class to read the model
 * out of a Message's data bundle, choosing the typed or untyped getParcelable by SDK level.
 */
package io.pelsavex.drone.extensions.models

import android.os.Build
import android.os.Message
import android.os.Parcelable

import io.pelsavex.drone.extensions.DroneServiceDataKey
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation
import io.pelsavex.drone.extensions.getEventModelAnnotationClasses

/**
 * Walks the classes from getEventModelAnnotationClasses in order and skips any without
 * ModelEventAnnotation; it returns the first class whose annotated event has the same value, or
 * null if none matches.
 */
fun getClassFromEvent(event: DroneServiceEvent) : Class<out Parcelable>? {
    for (clazz in getEventModelAnnotationClasses()) {
        val annotation = clazz.annotations.find { annotation ->
            annotation is ModelEventAnnotation
        } as ModelEventAnnotation?

        if (annotation == null) {
            continue
        }

        val modelEvent = annotation.event.objectInstance
        // Compares the integer codes rather than object identity; a null objectInstance never
        // matches.
        if (modelEvent?.value == event.value) {
            return clazz.java as Class<out Parcelable>
        }
    }

    return null
}

fun <T : Parcelable> resolveFromMessage(event: DroneServiceEvent, message: Message) : T? {
    val clazz = getClassFromEvent(event)

    if (clazz != null) {
        // From API 33 the model class is passed to getParcelable directly; on older levels the
        // bundle's class loader is set first so that the untyped call can find the model class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return message.data.getParcelable(
                DroneServiceDataKey.VALUE.value,
                clazz
            ) as T?
        }

        // Android framework will handle deserialization
        message.data.classLoader = clazz.classLoader
        return message.data.getParcelable(
            DroneServiceDataKey.VALUE.value
        )
    }

    return null
}
