/*
 * Tags a class with the DroneServiceEvent it belongs to; runtime retention lets getClassFromEvent
 * read the tag.
 */
package io.pelsavex.drone.extensions.common

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ModelEventAnnotation(
    val event: KClass<out DroneServiceEvent>
)
