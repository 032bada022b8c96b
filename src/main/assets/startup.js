/*
 * The app's start-up: its settings and its initialization events. The server URL points at this
 * machine, where the license server stand-in (stubs/) listens.
 */
appConfig = {
    appId: "solvavoapp",
    appName: "Solvavo App",
    appVersion: "1.0.0",
    url: "http://127.0.0.1:18077/middleware/MWServlet"
};

kony.application.setApplicationInitializationEvents({
    postappinit: function() {
        kony.print("app started: " + appConfig.appName);
    }
});
