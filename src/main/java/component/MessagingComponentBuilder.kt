/*
 * Builds the messaging component from a MessagingModule; call module before build, which reads the
 * lateinit field and throws if it was never set.
 */
package component

import core.MessagingComponent

internal class MessagingComponentBuilder {

    private lateinit var module: MessagingModule

    fun module(module: MessagingModule): MessagingComponentBuilder = apply { this.module = module }

    fun build(): Component = Component(module)

    class Component(module: MessagingModule) {
        val messaging = MessagingComponent(module.lorlaVex, module.nativeMessaging, module.features)
    }
}
