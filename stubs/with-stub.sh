#!/usr/bin/env bash
# Runs a command while the stand-in server (stubs/StubServer.java) answers on 127.0.0.1:80.
cd "$(dirname "$0")/.."
java -Djdk.net.hosts.file=stubs/hosts stubs/StubServer.java > "${TMPDIR:-/tmp}/stubserver.log" 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
for i in $(seq 1 60); do
  (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
  sleep 0.5
done
"$@"
