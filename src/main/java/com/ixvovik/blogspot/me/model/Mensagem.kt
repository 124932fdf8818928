package com.ixvovik.blogspot.me.model

/**
 * A message as stored in the database; all fields have defaults, so the database can build it.
 */
data class Mensagem(var fbKey: String = "",
                    var texto: String = "",
                    var autor: String = "",
                    var data: String = "",
                    var envios: Int = 0,
                    var starCount: Int = 0,
                    var reverseTimestamp: Double = 0.0,
                    var stars: MutableMap<String, Boolean> = HashMap(),
                    var usuarioId: String = "")
