package br.net.ralredex.ecma.view.widget.editMask

import android.text.Editable
import android.text.Selection

/**
 * Resultado da aplicação da máscara: o texto mascarado e a posição do cursor nele.
 */
data class MaskResult(val selection: Int, val masked: String)

/**
 * Troca todo o conteúdo de text pelo texto mascarado e posiciona o cursor. Os filtros do campo
 * (ex.: o de dígitos de um campo numérico) ficam fora da troca, senão apagariam os separadores.
 */
fun MaskResult.apply(text: Editable) {
    val filters = text.filters
    text.filters = emptyArray()
    text.replace(0, text.length, masked)
    text.filters = filters
    Selection.setSelection(text, selection)
}
