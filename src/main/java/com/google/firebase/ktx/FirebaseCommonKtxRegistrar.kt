/*
 * Registers a component that reports the `fire-core-ktx` library name and version to Firebase
 * platform info, and `@Keep` stops code shrinking from removing the class.
 */
package com.google.firebase.ktx

import androidx.annotation.Keep
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent

@Keep
class FirebaseCommonKtxRegistrar : ComponentRegistrar {
  override fun getComponents(): List<Component<*>> =
      listOf(LibraryVersionComponent.create("fire-core-ktx", "20.1.1"))
}
