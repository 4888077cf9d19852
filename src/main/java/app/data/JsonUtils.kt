package app.data

import com.google.gson.internal.Excluder
import java.io.EOFException
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList

class JsonUtils {

    companion object {

       /**
        * Built once when the companion object loads. Every list and map passed in is empty, so
        * this block registers no extra adapters or factories.
        */
       val gson: com.google.gson.a_2

       init {

           val e = Excluder.e
           val map = HashMap<Any, Any>()

           val list: MutableList<Any> = ArrayList<Any>()
           val list_2: MutableList<Any> = ArrayList<Any>()
           val linkedList: MutableList<Any> = LinkedList<Any>()

           // The factory list is built as the first list reversed, then the second list reversed.
           // With both empty the result is empty.
           val arrayList: MutableList<Any> = ArrayList<Any>(list.size + list_2.size + 3)
           arrayList.addAll(list)
           Collections.reverse(arrayList)
           val arrayList2: MutableList<Any> = ArrayList<Any>(list_2)
           Collections.reverse(arrayList2)
           arrayList.addAll(arrayList2)

           val mapCopy: Map<Any, Any> = HashMap<Any, Any>(map)
           val listCopy: List<Any> = ArrayList<Any>(list)
           val list2: List<Any> = ArrayList<Any>(list_2)
           gson = com.google.gson.a_2(
               e,
               mapCopy,
               listCopy,
               list2,
               arrayList,
               ArrayList<Any>(linkedList)
           )
       }

       fun <T> fromJson(
            type: Class<T>, json: String
        ): Any?  {

            val gsonInstance = gson
            val typeToken = H2.a_2(type)
            var result: Any? = null

            val reader = StringReader(json)
            val jsonReader = I2.a_2(reader)
            // Lenient parsing is on only while the value is read. The finally block restores
            // strict mode before the trailing check.
            jsonReader.c = true
            var isEmpty = true
            try {
                // Peeking first separates an empty document, which returns null, from a truncated
                // one, which throws.
                jsonReader.L()
                isEmpty = false
                result = gsonInstance.b(typeToken).b(jsonReader)
            } catch (e: EOFException) {
                // An empty document yields null
                if (!isEmpty) {
                    throw com.google.gson.d_2(e)
                }
            } catch (e: IllegalStateException) {
                throw com.google.gson.d_2(e)
            } catch (e: IOException) {
                throw com.google.gson.d_2(e)
            } catch (e: AssertionError) {
                throw AssertionError("AssertionError (GSON 2.10.1): " + e.message, e)
            } finally {
                jsonReader.c = false
            }
            if (result != null) {
                try {
                    // Any token other than 10 after the value means trailing content, and the call
                    // fails.
                    if (jsonReader.L() != 10) {
                        throw com.google.gson.d_2("JSON document was not fully consumed.")
                    }
                } catch (e: I2.c_2) {
                    throw com.google.gson.d_2(e)
                } catch (e: IOException) {
                    throw com.google.gson.d_2(e)
                }
            }
            // Primitive classes are swapped for their boxed types because Class.cast on a
            // primitive class rejects every object. For example, Int::class.java becomes Integer.
            val t: Class<*> = when (type) {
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
            return t.cast(result)

        }

       fun toJson2(any: Any): String {
            val gsonInstance = gson

            // The runtime class of any is used, so fields declared in a subclass are written too.
            val cls: Class<*> = any.javaClass
            val stringWriter = StringWriter()
            try {
                val jsonWriter = gsonInstance.d(stringWriter)
                gsonInstance.f(any, cls, jsonWriter)
            } catch (e: IOException) {
                throw com.google.gson.d_2(e)
            }
            return stringWriter.toString()
        }

    }
}
