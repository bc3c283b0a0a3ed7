/*
 * Supplies shared decoding behaviour for both kotlinx's Decoder and the local CompositeDecoder.
 * Subclasses implement the primitive reads, null marks and serializable values. Every per-element
 * read here is final, ignores its descriptor and index, and calls the matching primitive. Values
 * are therefore taken in the order the subclass's stream yields them, and decodeSequentially stays
 * false, so callers must loop on decodeElementIndex.
 */
package decoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

internal abstract class AbstractDecoder : Decoder, CompositeDecoder {

    // Primitives

    abstract override fun decodeBoolean(): Boolean
    /**
     * Each primitive read consumes one value from the subclass's input.
     */
    abstract override fun decodeByte(): Byte
    abstract override fun decodeShort(): Short
    abstract override fun decodeInt(): Int
    abstract override fun decodeLong(): Long
    abstract override fun decodeFloat(): Float
    abstract override fun decodeDouble(): Double
    abstract override fun decodeChar(): Char
    abstract override fun decodeString(): String

    // Composite and compound

    override fun decodeSequentially(): Boolean = false

    // Nullability support

    abstract override fun decodeNotNullMark(): Boolean

    /**
     * Called only when decodeNotNullMark has reported a null.
     */
    abstract override fun decodeNull(): Nothing?

    // Unified serialization

    abstract override fun <T> decodeSerializableValue(
        deserializer: DeserializationStrategy<T>
    ): T

    /**
     * By default previousValue is dropped, so an element is decoded fresh each time rather than
     * merged.
     */
    open fun <T> decodeSerializableWith(
        deserializer: DeserializationStrategy<T>,
        previousValue: T?,
    ) = decodeSerializableValue(deserializer)

    // CompositeDecoder default delegates

    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBoolean()

    /**
     * descriptor and index are unused; position comes from the subclass's read state.
     */
    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        decodeByte()

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShort()

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeInt()

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeLong()

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloat()

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDouble()

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        decodeChar()

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeString()

    /**
     * A nullable descriptor means the deserializer reads its own null, so no mark is read. For a
     * non-null type such as String, decodeNotNullMark decides between decoding and decodeNull.
     */
    final override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?,
    ): T? = if (deserializer.descriptor.isNullable || decodeNotNullMark()) {
        decodeSerializableWith(deserializer, previousValue)
    } else {
        // No value is consumed beyond what decodeNull reads.
        decodeNull()
    }

    /**
     * No null check, because the type is not marked nullable here.
     */
    final override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?,
    ): T = decodeSerializableWith(deserializer, previousValue)
}
