package br.com.jalvetec.pg_promotores.util

/**
 * Tipos de pergunta do formulário. The constant names are the server's tipoPergunta and
 * tipoSubPergunta values in upper case, read with valueOf.
 */
enum class EnumTipo {
    TEXT, SELECT, PHOTO;

    enum class EnumTipoText {
        NORMAL, NUMERIC, DATA, PRECO, PERCENTUAL, PHONE, CEP, CPF, CNPJ, DECIMAL
    }

    enum class EnumTipoPhoto {
        FOTOCAMERA, FOTOGALLERY, LISTAFOTO, LISTAFOTOGALLERY
    }

    enum class EnumTipoSelect {
        RADIO
    }
}
