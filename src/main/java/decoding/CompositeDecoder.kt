/*
 * Declares per-element reads that a structured value's serializer uses once a structure is open.
 * Callers take an index from decodeElementIndex, read that element with the matching typed method,
 * and finish with endStructure.
 */
package decoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

internal interface CompositeDecoder {
    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
    fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte
    fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short
    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
    fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float
    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double
    fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char
    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
    /**
     * Called once, after the last element of a structure.
     */
    fun endStructure(descriptor: SerialDescriptor)
    /**
     * With false, the caller must drive reads through decodeElementIndex.
     */
    fun decodeSequentially(): Boolean = false
    /**
     * Defaults to -1, which no collection size can be, so a caller can tell that no size was read.
     */
    fun decodeCollectionSize(descriptor: SerialDescriptor): Int = -1
    /**
     * Returns the index of the next element to read.
     */
    fun decodeElementIndex(descriptor: SerialDescriptor): Int

    /**
     * T is non-null while the deserializer may yield null, so implementations decide when to
     * return null.
     */
    fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?,
    ): T?

    fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T? = null,
    ): T

    /**
     * Lets implementations resolve contextual and polymorphic serializers.
     */
    val serializersModule: SerializersModule
}
