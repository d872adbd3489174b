package de.obvolor.letmepass.dataservices.services.config;

/**
 * The fetch returns void, so callers get no result from the call itself.
 */
public interface IConfigService {

    /**
     * Gets the config links.
     */
    void getConfigLinks();
}
