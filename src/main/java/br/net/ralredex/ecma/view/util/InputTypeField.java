package br.net.ralredex.ecma.view.util;

import android.text.InputType;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class InputTypeField {

    /**
     * Campo inteiro
     */
    public final static int numeric = InputType.TYPE_CLASS_NUMBER;

    /**
     * Campo texto
     */
    public final static int any = InputType.TYPE_CLASS_TEXT;

    /**
     * Campo texto
     */
    public final static int any_non_predictive = InputType.TYPE_CLASS_TEXT;

    /**
     * Campo texto dinheiro
     */
    public final static int currency = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    /**
     * Campo numero decimal
     */
    public static final int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    /**
     * Campo telefone
     */
    public final static int phone = InputType.TYPE_CLASS_PHONE;

    /**
     * Campo data
     */
    public final static int date = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;

    /**
     * Campo data e hora
     */
    public final static int date_time = InputType.TYPE_CLASS_DATETIME;

    /**
     * Campo hora
     */
    public final static int time = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;

    /**
     * Campo de numeros para senhas
     */
    public static final int numeric_password = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;

    /**
     * Campo de email
     */
    public static final int email = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;

    /**
     * Campo de texto para senhas
     */
    public static final int any_password = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;

    /**
     * Campo de texto multi linhas
     */
    public static final int  multi_line = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

    private static final Logger LOG = Logs.of(InputTypeField.class);

}
