#!/usr/bin/env bash
# Stand-in for the shop's servers: starts server.py (HTTP :80, HTTPS :443 on 127.0.0.1) in the background.
# Idempotent: makes .gen/ (certificate, truststore.jks with password "changeit", pid, log) once,
# stops a server started here before, starts a new one and waits until it answers.
set -euo pipefail
cd "$(dirname "$0")"
GEN=.gen
mkdir -p "$GEN"

if [ ! -f "$GEN/truststore.jks" ]; then
	SAN=$(awk '!/^#/ && NF >= 2 { printf "%sDNS:%s", (n++ ? "," : ""), $2 }' hosts)
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=www.shop.example" \
		-addext "subjectAltName=$SAN" -keyout "$GEN/server.key" -out "$GEN/server.crt" 2>/dev/null
	rm -f "$GEN/truststore.jks"
	keytool -importcert -noprompt -alias stub-server -file "$GEN/server.crt" \
		-keystore "$GEN/truststore.jks" -storepass changeit >/dev/null 2>&1
fi

if [ -f "$GEN/server.pid" ]; then
	PID=$(cat "$GEN/server.pid")
	if kill -0 "$PID" 2>/dev/null; then
		kill "$PID"
		for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
	fi
	rm -f "$GEN/server.pid"
fi

nohup python3 -u server.py > "$GEN/server.log" 2>&1 &
echo $! > "$GEN/server.pid"

for i in $(seq 30); do
	if curl -s -f -o /dev/null -H "Host: support.shop.example" http://127.0.0.1/_stub/reset; then
		echo "stub server running (pid $(cat "$GEN/server.pid")), log: stubs/server/$GEN/server.log"
		exit 0
	fi
	sleep 0.5
done
echo "stub server did not answer on http://127.0.0.1/_stub/reset within 15 s; see stubs/server/$GEN/server.log" >&2
cat "$GEN/server.log" >&2
exit 1
