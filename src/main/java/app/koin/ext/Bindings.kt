package app.koin.ext

import kotlin.reflect.KClass
import org.koin.core.definition.KoinDefinition
import org.koin.core.definition.indexKey

// Adds clazz as an extra type under which this definition can be resolved.
fun <S : Any> KoinDefinition<out S>.registerClass(clazz: KClass<S>): KoinDefinition<out S> {
    factory.beanDefinition.secondaryTypes = factory.beanDefinition.secondaryTypes + clazz
    val mapping = indexKey(clazz, factory.beanDefinition.qualifier, factory.beanDefinition.scopeQualifier)
    // Saving the index mapping lets lookups by clazz with these qualifiers reach this factory.
    module.saveMapping(mapping, factory)
    return this
}
