/*
 * Adds String and Date extensions that parse and format with a given SimpleDateFormat pattern in
 * the pt-BR locale, creating a new formatter on each call.
 */
package br.net.ralredex.ecma.view.widget

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Throws(ParseException::class)
fun String.toDate(format: String,): Date? = SimpleDateFormat(format, Locale("pt", "BR")).parse(this)

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale("pt", "BR")).format(this)
