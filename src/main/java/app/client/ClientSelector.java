/*
 * Lazily created single instance that picks a client-specific updater. The constructor reads a
 * numeric platform code from device info and the "client_name" setting once. createClient matches
 * that pair against three known combinations. initializeClient runs the chosen handler's stop and
 * then start, but only when the handler reports itself available.
 */
package app.client;

import files.LoggerHolder;

import app.config.AppConfig;

import appupdate.AcmeUpdater;
import appupdate.ContosoUpdater;
import appupdate.FabrikamUpdater;

public class ClientSelector {
    private static ClientSelector instance;
    private int platformType;
    private String clientName;

    private ClientSelector() {
        // parseInt throws NumberFormatException if the type code is not numeric, so getInstance
        // fails in that case.
        platformType = Integer.parseInt(LoggerHolder.getLogger().getDeviceInfo().getTypeCode());
        this.clientName = AppConfig.getInstance().getConfig("client_name");
    }

    public static ClientSelector getInstance() {
        if (instance == null) {
            instance = new ClientSelector();
        }
        return instance;
    }

    public ClientHandler createClient() {
        ClientHandler handler;
        // The first name match is case-sensitive and the other two ignore case, so "niit" with
        // code 2 still selects AcmeUpdater.
        if (platformType == 8 && clientName.equals("vidyamandir")) {
            handler = new ContosoUpdater();
        } else if(platformType == 2 && ("myliveclasses").equalsIgnoreCase(clientName)) {
            handler = new FabrikamUpdater();
        }else if(platformType == 2 && ("NIIT").equalsIgnoreCase(clientName)) {
            handler = new AcmeUpdater();
        }else {
            // Any other pairing yields null, which initializeClient treats as nothing to do.
            handler = null;
        }

        return handler;
    }

    public void initializeClient() {
        ClientHandler handler = createClient();
        if (handler == null) {
            return ;
        }

        // A client upgrade not yet applied runs (stop) and is then marked done (start).
        if (handler.isAvailable()) {
            handler.stop();
            handler.start();
        }
    }
}
