package br.net.ralredex.ecma.view.widget.editMask

import android.text.Editable
import android.text.Selection

/**
 * Resultado da aplicação da máscara: o texto mascarado e a posição do cursor nele.
 */
data class MaskResult(val selection: Int, val masked: String)

/**
 * Troca todo o conteúdo de text pelo texto mascarado e posiciona o cursor.
 */
fun MaskResult.apply(text: Editable) {
    text.replace(0, text.length, masked)
    Selection.setSelection(text, selection)
}
