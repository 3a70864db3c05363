#!/usr/bin/env bash
# Starts (server.sh start) or stops (server.sh stop) LineaVerde's backend on this machine: a
# PostgreSQL cluster of its own on 127.0.0.1:5433, with PostGIS, and Parse Server on
# http://localhost:1337/parse. PARSE_MASTER_KEY must be set to start it.
set -euo pipefail
cd "$(dirname "$0")"
pgdata=/tmp/lineaverde-pg
pgbin=/usr/lib/postgresql/15/bin
as_postgres() { su postgres -s /bin/bash -c "$*"; }

if [ "${1:-start}" = stop ]; then
    if [ -f parse.pid ]; then kill "$(cat parse.pid)" 2>/dev/null || true; rm -f parse.pid; fi
    as_postgres "$pgbin/pg_ctl -D $pgdata -m fast stop" || true
    exit 0
fi

: "${PARSE_MASTER_KEY:?set PARSE_MASTER_KEY to the master key that the server is to use}"
if [ ! -f "$pgdata/PG_VERSION" ]; then
    install -d -o postgres -m 700 "$pgdata"
    as_postgres "$pgbin/initdb -D $pgdata -A trust -U postgres" > /dev/null
fi
as_postgres "$pgbin/pg_ctl -D $pgdata status" > /dev/null ||
    as_postgres "$pgbin/pg_ctl -D $pgdata -o '-p 5433 -k /tmp -c listen_addresses=127.0.0.1' -l $pgdata/server.log -w start"
psql="psql -h 127.0.0.1 -p 5433 -U postgres -qtA"
if [ -z "$($psql -c "select 1 from pg_database where datname = 'lineaverde'")" ]; then
    $psql -c 'create database lineaverde'
    $psql -d lineaverde -c 'create extension postgis'
fi

if [ ! -d node_modules ]; then npm ci --no-audit --no-fund; fi
DATABASE_URI=postgres://postgres@127.0.0.1:5433/lineaverde nohup node index.js > parse.log 2>&1 &
echo $! > parse.pid
for _ in $(seq 60); do
    if curl -sf http://localhost:1337/parse/health > /dev/null; then exit 0; fi
    sleep 1
done
cat parse.log
exit 1
