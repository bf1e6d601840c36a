/*
 * Empty class with no state, so only its type carries meaning.
 */
package com.torlador.app.event

class WebLoadEvent {
}
