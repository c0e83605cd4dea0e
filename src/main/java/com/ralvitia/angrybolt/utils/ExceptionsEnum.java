/*
 * Lists failure outcomes for ping and port-scan operations as plain constants with no data.
 */
package com.ralvitia.angrybolt.utils;

import java.io.Serializable;

public enum ExceptionsEnum implements Serializable {

	PING_EXCEPTION,
	PING_SCRAPPER_EXCEPTION,
	PING_VALIDATION_EXCEPTION,
	PING_FAILED,
	PORT_SCANNER_EXCEPTION,
	PORT_SCANNER_ALL_PORTS_CLOSED

}
