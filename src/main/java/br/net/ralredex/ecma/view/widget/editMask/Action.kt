package br.net.ralredex.ecma.view.widget.editMask

/**
 * Tipo da edição que o texto sofreu: inserção (ou troca) de caracteres, ou só remoção.
 */
enum class Action {
    INSERT,
    DELETE
}
