package br.net.ralredex.ecma.view.widget.editMask

/**
 * NORMAL: a máscara aparece à medida que se digita (os separadores entram logo após o último
 * caractere digitado).
 */
enum class MaskStyle {
    NORMAL
}
