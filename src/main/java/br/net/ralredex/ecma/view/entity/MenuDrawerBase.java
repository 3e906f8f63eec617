/*
 * Empty class with no members; it contributes only its type.
 */
package br.net.ralredex.ecma.view.entity;

public class MenuDrawerBase {

}
