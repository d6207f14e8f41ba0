package com.dallator.m3s.vos.code;

/**
 * One ticket code of a TicketCodeList; it carries no fields yet.
 */
public class TicketCodeVo {
}
