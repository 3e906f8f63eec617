/*
 * Lets an object be handed one IActivityResult callback through its single setter.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IActivityContext {
    void setActivityResultCallback(IActivityResult activityResult);
}
