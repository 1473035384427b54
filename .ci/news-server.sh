#!/bin/bash
# Installs and starts Debian's NNTP server inn2 on this machine for the news agent tests:
# readers on 127.0.0.1 (the feeding peer is ::1 only), posting allowed from localhost.
set -e
if ! dpkg -s inn2 2>/dev/null | grep -q "Status: install ok installed"; then
  apt-get update -qq
  # the first configure stops at a host name without a domain
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq inn2 >/dev/null 2>&1 || true
  sed -i 's/^#*\s*domain:.*/domain:                 localdomain/' /etc/news/inn.conf
  DEBIAN_FRONTEND=noninteractive dpkg --configure -a >/dev/null
fi
sed -i 's/hostname:         "localhost, 127.0.0.1, ::1"/hostname:         "::1"/' /etc/news/incoming.conf
sed -i 's/^#*\s*server:.*/server:                 127.0.0.1/' /etc/news/inn.conf
if ! (exec 3<>/dev/tcp/127.0.0.1/119) 2>/dev/null; then
  # a server that was killed leaves its PID and lock files behind
  pkill -f innwatch || true
  rm -f /run/news/innd.pid /run/news/innwatch.pid /run/news/LOCK.*
  su news -s /bin/sh -c /usr/lib/news/bin/rc.news >/dev/null
  for i in 1 2 3 4 5 6 7 8 9 10; do
    (exec 3<>/dev/tcp/127.0.0.1/119) 2>/dev/null && break
    sleep 1
  done
fi
