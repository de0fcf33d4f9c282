-- The default settings row (T_APP_CONFIG id 1), inserted at start-up when the table has none.
-- Sign-in goes through the SSO stand-in (stubs.SsoStub) on this machine; the questionnaire links point at this application.
INSERT INTO T_APP_CONFIG (ID, PRODUCTION, LOGINURL, AUTHAPIURL, AUTHAPIUSR, AUTHAPIPWD, QABASEURL)
VALUES (1, FALSE, 'http://localhost:8090/login', 'http://localhost:8090/auth', 'dsejims', 'dsejims', 'http://localhost:8080/pub/qa/%s')
