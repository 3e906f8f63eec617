package br.net.ralredex.ecma.view.widget.editMask

/**
 * Máscara de edição: em value, cada posição igual a character recebe um caractere digitado; as
 * demais são separadores fixos. Ex.: Mask("  /  /    ", ' ', NORMAL) para dd/MM/yyyy.
 */
data class Mask(val value: String, val character: Char, val style: MaskStyle)
