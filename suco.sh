#!/bin/sh
# Starts the SurfCompanion server in run/ and starts it again when it ends with code 1
# (/Admin/Restart, AutoRestart). Build first: mvn -q compile
cd "$(dirname "$0")/run" || exit 1
while :; do
  java -cp classes www.sucowww "$@"
  rc=$?
  [ "$rc" -eq 1 ] || exit "$rc"
  echo "suco: restarting"
done
