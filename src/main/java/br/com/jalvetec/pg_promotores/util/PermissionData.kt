package br.com.jalvetec.pg_promotores.util

/**
 * Item {name, permission} lido pelo Gson em CheckReadPermission.
 */
class PermissionData {
    var name: String? = null
    var permission: String? = null
}
