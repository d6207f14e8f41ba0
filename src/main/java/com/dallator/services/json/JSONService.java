package com.dallator.services.json;

/**
 * postFirstAmerican takes an XML body and an absolute URL, while post takes a server resource
 * path.
 */
public interface JSONService {
    /**
     * Do a post petition.
     *
     * @param JSON The body in JSON format
     * @param url  The server resource
     * @return The response in string format
     */
    public String post(final String JSON,final String url);

    /**
     *  Post request to first American.
     */
    public String postFirstAmerican(final String xmlRequest,String url);
}
