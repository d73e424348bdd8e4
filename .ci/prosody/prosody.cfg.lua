-- Prosody on loopback for the app's chat (XMPP) in runs and tests.
-- Data and pidfile go under $XUNXIN_PROSODY_DIR (default /tmp/xunxin-prosody); .ci/prosody/start sets it.
local run_dir = os.getenv("XUNXIN_PROSODY_DIR") or "/tmp/xunxin-prosody"

run_as_root = true
data_path = run_dir .. "/data"
pidfile = run_dir .. "/prosody.pid"
certificates = run_dir .. "/data"
log = { info = run_dir .. "/prosody.log"; error = run_dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
local_interfaces = { "127.0.0.1" }
http_ports = { }
https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "register"; "offline"; "vcard_legacy"; "posix";
}
modules_disabled = { "s2s"; "tls" }

authentication = "internal_plain"
storage = "internal"
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
limits = { c2s = { rate = "1mb/s" } }

VirtualHost "localhost"
