package br.com.jalvetec.pg_promotores.regras.model

import java.io.Serializable

/**
 * JSON body of MobileClientPush.getPush. Nothing in the app builds one, so it declares no fields.
 */
class Push : Serializable
