package com.zennovex.zennovex

/**
 * Injects objects Dagger does not create: calls the component's inject method for the target's
 * class, or for its nearest superclass that has one.
 */
object Injector {
    lateinit var component: Any

    fun inject(target: Any) {
        // Looked up on the component's interfaces: Dagger's implementation class is private.
        val methods = component.javaClass.interfaces.flatMap { it.methods.asList() }
        var cls: Class<*>? = target.javaClass
        while (cls != null) {
            val method = methods.firstOrNull {
                it.name == "inject" && it.parameterTypes.size == 1 && it.parameterTypes[0] == cls
            }
            if (method != null) {
                method.invoke(component, target)
                return
            }
            cls = cls.superclass
        }
    }
}
