/*
 * An empty class with no fields or methods, so it has no behavior.
 */
package com.velrania.broadcasts;

public class VerificarNotificacionMain
{
}
