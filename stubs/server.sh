# Starts and stops the content server stand-in (stubs/ContentServer.java) on port 8099,
# the port that pom.xml points the JVM's http proxy at. Sourced by .ci/run and start.sh.
SERVER_LOG=${TMPDIR:-/tmp}/content-server.log
start_server() {
  java stubs/ContentServer.java 8099 > "$SERVER_LOG" 2>&1 &
  SERVER_PID=$!
  for _ in $(seq 1 60); do
    grep -q ready "$SERVER_LOG" 2>/dev/null && return 0
    sleep 0.5
  done
  echo "content server did not start:" >&2; cat "$SERVER_LOG" >&2; return 1
}
stop_server() { kill "$SERVER_PID" 2>/dev/null || true; }
