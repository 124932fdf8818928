/*
 * A user's name and email, both defaulting to empty strings.
 */
package com.ixvovik.blogspot.me.model

data class Usuario(var nome: String = "", var email: String = "")
