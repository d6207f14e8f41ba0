package com.dallator.services;

import com.dallator.m3s.vos.login.LoginResultVo;

/**
 * Implementations return null when the server gives no response, so callers must check for null
 * before reading the result.
 */
public interface LoginService {
    /**
     * Do the login in order to initialize the application.
     *
     * @param macaddress       the mac address
     * @param card             the card
     * @param nip              the NIP of the card
     * @param version          the version of application
     * @return The login result, or null if there was no response
     */
    public LoginResultVo login(final String macaddress, final String card, final String nip, final String version);

    /**
     * Do the logout in order to close the session.
     * @param macaddress       the mac address
     * @param card             the card
     * @param nip              the NIP of the card
     * @param version          the version of application
     * @param sessionId        the session connection, it will be close
     * @return The logout result, or null if there was no response
     */
    public LoginResultVo logout(final String macaddress, final String card, final String nip, final String version, final String sessionId);
}
