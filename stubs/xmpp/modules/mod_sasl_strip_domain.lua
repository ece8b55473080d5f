-- mod_sasl_strip_domain: accept the SASL authcid "user@<this host>" as well as "user".
-- Prosody's util.sasl (PLAIN and SCRAM-*) nodepreps the authcid, and nodeprep refuses '@',
-- so stock Prosody answers <malformed-request/> "Invalid username." to the app's login
-- (widget/XMPP logs in as "userid@servicename").
-- The SASL profile's 'nodeprep' hook may be a function: this one drops a trailing
-- "@<this host>" first. SCRAM still signs the client's original message, so proofs match.
local nodeprep = require "util.encodings".stringprep.nodeprep;
local nameprep = require "util.encodings".stringprep.nameprep;
local get_sasl_handler = require "core.usermanager".get_sasl_handler;
local host = module.host;

local function prep(authcid)
	local node, domain = authcid:match("^(.+)@([^@]+)$");
	if node and nameprep(domain) == host then
		authcid = node;
	end
	return nodeprep(authcid);
end

-- Runs before mod_saslauth's own <auth/> handler (priority 0) and mirrors its choice of handler.
module:hook("stanza/urn:ietf:params:xml:ns:xmpp-sasl:auth", function(event)
	local session = event.origin;
	if session.type ~= "c2s_unauthed" then return; end
	if not session.sasl_handler or session.sasl_handler.selected then
		session.sasl_handler = get_sasl_handler(host, session);
	end
	session.sasl_handler.profile.nodeprep = prep;
end, 10);
