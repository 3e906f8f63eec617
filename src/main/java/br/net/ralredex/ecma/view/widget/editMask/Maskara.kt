package br.net.ralredex.ecma.view.widget.editMask

/**
 * Aplica uma Mask a um texto digitado.
 */
class Maskara(val mask: Mask) {

    /**
     * Tira do texto os separadores da máscara e volta a distribuir os caracteres digitados pelas
     * posições livres; o que passa do tamanho da máscara é descartado. Numa inserção, os
     * separadores que seguem o último caractere também entram ("12" vira "12/"); numa remoção não,
     * para que o separador possa ser apagado.
     */
    fun apply(text: CharSequence, action: Action): MaskResult {
        val separators = mask.value.filter { it != mask.character }.toSet()
        val typed = text.filter { it !in separators }
        val masked = StringBuilder()
        var next = 0
        for (slot in mask.value) {
            if (slot == mask.character) {
                if (next == typed.length) break
                masked.append(typed[next++])
            } else {
                if (next == typed.length && action == Action.DELETE) break
                masked.append(slot)
            }
        }
        return MaskResult(masked.length, masked.toString())
    }
}
