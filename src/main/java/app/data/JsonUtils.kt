/*
 * Converts between JSON text and objects through one shared default Gson instance. fromJson reads
 * a single value leniently, turns an empty document into null, rejects trailing content and maps
 * primitive classes to their wrapper classes so the result can be cast. toJson serializes by the
 * object's runtime class into a string. Reader and I/O failures surface as Gson's
 * JsonSyntaxException or JsonIOException.
 */
package app.data

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter

class JsonUtils {

    companion object {

       /**
        * Built once when the companion object loads: the default Gson, with no extra adapters or
        * factories.
        */
       val gson: Gson

       init {

           gson = Gson()
       }

       fun <T> fromJson(
            type: Class<T>, json: String
        ): T  {

            val typeToken = TypeToken.get(type)
            // Stays null when the document is empty or holds the literal null, and in both cases
            // the trailing-content check below is skipped.
            var result: Any? = null

            val reader = StringReader(json)
            val jsonReader = JsonReader(reader)
            // Lenient mode lets the value be read even if it is not strictly valid JSON. It is
            // switched off in finally, so the trailing check runs in strict mode, where extra text
            // such as the 2 in "1 2" raises MalformedJsonException.
            jsonReader.setLenient(true)
            var isEmpty = true
            try {
                // For input such as "" or "   " this throws EOFException while isEmpty is still
                // true, so null is returned. An EOFException from read, after the flag is cleared,
                // means a truncated value such as "[1," and becomes JsonSyntaxException.
                jsonReader.peek()
                isEmpty = false
                result = gson.getAdapter(typeToken).read(jsonReader)
            } catch (e: EOFException) {
                // An empty document yields null
                if (!isEmpty) {
                    throw JsonSyntaxException(e)
                }
            } catch (e: IllegalStateException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonSyntaxException(e)
            } catch (e: AssertionError) {
                throw AssertionError("AssertionError (GSON 2.10.1): " + e.message, e)
            } finally {
                jsonReader.setLenient(false)
            }
            if (result != null) {
                try {
                    // Any token other than END_DOCUMENT after the value means trailing content, and
                    // the call fails.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw JsonSyntaxException("JSON document was not fully consumed.")
                    }
                } catch (e: MalformedJsonException) {
                    throw JsonSyntaxException(e)
                } catch (e: IOException) {
                    throw JsonIOException(e)
                }
            }
            // Class.cast accepts no instance for a primitive Class such as Int::class.java (Java
            // int), so it is swapped for its wrapper. For example, fromJson(Int::class.java, "5")
            // reads an Integer 5 and casts it to java.lang.Integer.
            val boxedType: Class<*> = when (type) {
                Int::class.java -> java.lang.Integer::class.java
                Float::class.java -> java.lang.Float::class.java
                Byte::class.java -> java.lang.Byte::class.java
                Double::class.java -> java.lang.Double::class.java
                Long::class.java -> java.lang.Long::class.java
                Char::class.java -> java.lang.Character::class.java
                Boolean::class.java -> java.lang.Boolean::class.java
                Short::class.java -> java.lang.Short::class.java
                Void.TYPE -> java.lang.Void::class.java
                else -> type
            }
            // An empty document gives null, returned as it is.
            @Suppress("UNCHECKED_CAST")
            return boxedType.cast(result) as T

        }

       fun toJson(any: Any): String {

            // The runtime class is passed as the declared type, so type arguments such as a List's
            // element type are not given to Gson.
            val cls: Class<*> = any.javaClass
            val stringWriter = StringWriter()
            try {
                val jsonWriter = gson.newJsonWriter(stringWriter)
                gson.toJson(any, cls, jsonWriter)
            } catch (e: IOException) {
                throw JsonIOException(e)
            }
            return stringWriter.toString()
        }

    }
}
