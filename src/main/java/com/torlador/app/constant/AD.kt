/*
 * Stores one string under the preference key adurl, empty by default.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel

object AD : KotprefModel() {

    var ad by stringPref("","adurl")


}
