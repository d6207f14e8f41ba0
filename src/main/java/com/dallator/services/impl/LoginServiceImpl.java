/*
 * Logs a terminal in and out of the server by packing the card details and app version (plus a
 * session id for logout) into a LoginVo, turning it into JSON with Gson, posting it through a
 * JSONService to a fixed path, and parsing any reply into a LoginResultVo. Both methods share one
 * Gson, which reads and writes dates as day/month/year, and one JSONServiceImpl created with this
 * object.
 */
package com.dallator.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallator.m3s.vos.login.LoginResultVo;
import com.dallator.m3s.vos.login.LoginVo;
import com.dallator.services.LoginService;
import com.dallator.services.json.JSONService;
import com.dallator.services.json.impl.JSONServiceImpl;

public class LoginServiceImpl implements LoginService{

    protected Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
    protected JSONService jsonService = new JSONServiceImpl();
    @Override
    public LoginResultVo login(String macaddress, String card, String nip, String version) {
        LoginResultVo loginResult = null;
        LoginVo login = new LoginVo(macaddress,card,nip,version);
        String jsonLogin = gson.toJson(login);
        // A null reply from the post gives a null result and skips parsing; any other reply is
        // parsed as it is.
        String result = jsonService.post(jsonLogin, "/m3s/rest/sk1/login");
        if(result == null){
            loginResult = null;
        }else{
            System.out.println("result--> "+result);
            loginResult = gson.fromJson(result, LoginResultVo.class);
        }
        return loginResult;
    }

    @Override
    public LoginResultVo logout(String macaddress, String card, String nip, String version,String sessionId) {
        LoginResultVo loginResult = null;
        LoginVo logout = new LoginVo(macaddress,card,nip,version,sessionId);
        String jsonLogOut = gson.toJson(logout);
        // Same flow as login, except the session id goes into the body and the logout path is
        // used.
        String result = jsonService.post(jsonLogOut, "/m3s/rest/sk1/logout");
        if(result == null){
            loginResult = null;
        }else{
            loginResult = gson.fromJson(result, LoginResultVo.class);
        }
        return loginResult;
    }
}
