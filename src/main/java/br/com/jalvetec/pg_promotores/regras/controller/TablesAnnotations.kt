package br.com.jalvetec.pg_promotores.regras.controller

/*
Usada para marcar as propriedades dos modelos que são colunas no banco de dados Sqlite
*/
@Retention(AnnotationRetention.RUNTIME)
annotation class TablesAnnotations
