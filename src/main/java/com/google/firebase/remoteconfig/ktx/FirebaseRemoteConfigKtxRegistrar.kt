/*
 * Registers a component that reports the `fire-cfg-ktx` library name and version to Firebase
 * platform info, and `@Keep` stops code shrinking from removing or renaming this class.
 */
package com.google.firebase.remoteconfig.ktx

import androidx.annotation.Keep
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent

@Keep
class FirebaseRemoteConfigKtxRegistrar : ComponentRegistrar {
  override fun getComponents(): List<Component<*>> =
      listOf(LibraryVersionComponent.create("fire-cfg-ktx", "21.1.0"))
}
