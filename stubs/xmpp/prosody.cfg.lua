-- Local XMPP server for the app's chat (Debian prosody): c2s only, on loopback, STARTTLS required.
-- start.sh sets XMPP_HOME (absolute path of this folder), XMPP_DOMAIN and XMPP_PORT.
run_as_root = true  -- CI runs as root; also keeps prosodyctl from switching to user 'prosody'
data_path = ENV_XMPP_HOME .. "/data"
plugin_paths = { ENV_XMPP_HOME .. "/modules" }
log = { info = ENV_XMPP_HOME .. "/prosody.log" }  -- 'debug' shows SASL failure reasons

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "sasl_strip_domain"; }
modules_disabled = { "s2s"; "s2s_auth_certs" }
authentication = "internal_hashed"
c2s_require_encryption = true

VirtualHost (ENV_XMPP_DOMAIN or "localhost")
	ssl = {
		certificate = ENV_XMPP_HOME .. "/certs/server.crt";
		key = ENV_XMPP_HOME .. "/certs/server.key";
	}
