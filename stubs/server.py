#!/usr/bin/env python3
"""Stand-in for the web services the app calls, which are gone or need keys: the show database
(api.trakt.tv), the quick-info and episode-list feeds (services.tvrage.com), the TV lists
(api.themoviedb.org), the series search (thetvdb.com), the top seasons feed (itunes.apple.com),
the page covers (graph.facebook.com), fan art (fanart.tv), people (imdb.wemakesites.net), title
details (www.omdbapi.com) and every image those answers name.

It answers on 127.0.0.1, port 80 and, with TLS, port 443, and picks the answer by Host header and
path. Every answer is computed from the made-up shows in shows.json beside it. The app reaches it
through the JVM settings -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=
stubs/truststore.jks (password changeit); the certificate and trust store are made here when absent.

Start: python3 stubs/server.py
"""
import datetime
import html
import json
import math
import os
import ssl
import struct
import subprocess
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'shows.json'), encoding='utf-8'))
SHOWS = DATA['shows']
PEOPLE = DATA['people']
HTTPS_HOSTS = ['api.trakt.tv', 'itunes.apple.com', 'graph.facebook.com']
PAGE = 20
# Seconds before a data answer, as a remote service takes: the app's screens lay out their
# fragments before their first answer arrives, as they do on a device.
LATENCY = 1.0


def today():
    return datetime.date.today()


def mean(values):
    return sum(values) / len(values) if values else 0


def percentage(ratings):
    return round(mean(ratings) * 10)


def slug(text):
    return ''.join(c if c.isalnum() else '-' for c in text.lower()).strip('-')


def find_show(key):
    """A show by its tvdb id, its imdb id, or the imdb id's number."""
    key = str(key).strip()
    for show in SHOWS:
        if key == str(show['tvdb_id']) or key == show['imdb_id']:
            return show
    if key.isdigit():
        for show in SHOWS:
            if int(key) in (show['tvdb_id'], int(show['imdb_id'][2:])):
                return show
    return None


def find_by_name(name):
    name = name.strip().lower()
    exact = [s for s in SHOWS if s['title'].lower() == name]
    return (exact or [s for s in SHOWS if name and name in s['title'].lower()] or [None])[0]


def episodes(show):
    """(season, number, title, airdate, ratings) of every regular episode, in airing order."""
    return [(s + 1, e + 1, ep[0], ep[1], ep[2])
            for s, season in enumerate(show['seasons']) for e, ep in enumerate(season)]


def find_episode(show, season, number):
    for ep in episodes(show):
        if ep[0] == int(season) and ep[1] == int(number):
            return ep
    return None


def running(show):
    return not show['ended']


def images(show):
    base = 'http://slurm.trakt.us/images/%s/original/' + str(show['tvdb_id']) + '.jpg'
    return {'poster': base % 'posters', 'fanart': base % 'fanart', 'banner': base % 'banners'}


def trakt_show(show):
    r = show['ratings']
    eps = sorted(episodes(show), key=lambda ep: -mean(ep[4]))
    answer = {
        'title': show['title'], 'year': show['year'], 'country': show.get('country'),
        'runtime': show['runtime'], 'overview': show['overview'], 'imdb_id': show['imdb_id'],
        'tvdb_id': show['tvdb_id'], 'tvrage_id': show['tvrage_id'],
        'status': 'Ended' if show['ended'] else 'Continuing', 'ended': show['ended'],
        'network': show.get('network'), 'air_day': show['air_day'], 'air_time': show['air_time'],
        'images': images(show),
        'ratings': {'percentage': percentage(r), 'votes': len(r),
                    'loved': sum(1 for x in r if x >= 6), 'hated': sum(1 for x in r if x < 6)},
        'stats': {'watchers': show['watchers'], 'plays': show['plays']},
        'genres': show['genres'],
        'people': {'actors': [{key: value for key, value in (
                                  ('name', name), ('character', role),
                                  ('images', {'headshot': 'http://slurm.trakt.us/images/avatars/%s.jpg' % slug(name)}))
                               if value is not None}
                              for name, role in show['cast']]},
        'top_episodes': [{'title': ep[2], 'season': ep[0], 'number': ep[1]} for ep in eps[:10]],
    }
    # A show's unknown country or network, like an actor's unknown role, is left out of the answer.
    return {key: value for key, value in answer.items() if value is not None}


def trakt_episode(show, ep):
    return {'season': ep[0], 'episode': ep[1], 'number': ep[1],
            'tvdb_id': show['tvdb_id'] * 100 + ep[0] * 10 + ep[1], 'title': ep[2],
            'overview': '%s: episode %d of season %d of %s.' % (ep[2], ep[1], ep[0], show['title']),
            'first_aired': ep[3],
            'images': {'screen': 'http://slurm.trakt.us/images/episodes/original/%d-%d-%d.jpg'
                                 % (show['tvdb_id'], ep[0], ep[1])},
            'ratings': {'percentage': percentage(ep[4])}}


def stats(ratings, watchers, plays):
    return {'watchers': watchers, 'plays': plays,
            'ratings': {'percentage': percentage(ratings), 'votes': len(ratings),
                        'loved': sum(1 for x in ratings if x >= 6), 'hated': sum(1 for x in ratings if x < 6),
                        'distribution': {str(n): ratings.count(n) for n in range(1, 11)}}}


FAILURE = {'status': 'failure', 'error': 'show not found'}


def trakt(parts, query):
    """parts: the path after the host, split at '/', with the key segment still in it."""
    at = next((i for i, p in enumerate(parts) if p.endswith('.json')), len(parts))
    kind, args = '/'.join(parts[:at + 1]), parts[at + 2:]  # the key segment is skipped
    if kind == 'shows/trending.json':
        return sorted([trakt_show(s) for s in SHOWS], key=lambda s: -s['stats']['watchers'])
    if kind == 'search/shows.json':
        q = query.get('query', [''])[0].replace('+', ' ').lower()
        return [trakt_show(s) for s in SHOWS if q in s['title'].lower()]
    show = find_show(args[0]) if args else None
    if show is None:
        return FAILURE
    if kind == 'show/summary.json':
        return trakt_show(show)
    if kind == 'show/related.json':
        others = [s for s in SHOWS if s is not show and set(s['genres']) & set(show['genres'])]
        others.sort(key=lambda s: (-len(set(s['genres']) & set(show['genres'])), -s['watchers']))
        return [trakt_show(s) for s in others]
    if kind == 'show/seasons.json':
        return [{'season': n + 1, 'episodes': len(season),
                 'images': {'poster': 'http://slurm.trakt.us/images/seasons/original/%d-%d.jpg' % (show['tvdb_id'], n + 1)}}
                for n, season in enumerate(show['seasons'])]
    if kind == 'show/season.json':
        return [trakt_episode(show, ep) for ep in episodes(show) if len(args) > 1 and ep[0] == int(args[1])]
    if kind == 'show/stats.json':
        return stats(show['ratings'], show['watchers'], show['plays'])
    if kind == 'show/comments.json':
        return [{'text': c[2], 'type': c[1]} for c in show['comments'] if c[0] == '']
    ep = find_episode(show, args[1], args[2]) if len(args) > 2 else None
    if ep is None:
        return FAILURE
    if kind == 'show/episode/summary.json':
        return {'show': trakt_show(show), 'episode': trakt_episode(show, ep)}
    if kind == 'show/episode/stats.json':
        return stats(ep[4], len(ep[4]), len(ep[4]))
    if kind == 'show/episode/comments.json':
        key = '%d/%d' % (ep[0], ep[1])
        return [{'text': c[2], 'type': c[1]} for c in show['comments'] if c[0] == key]
    return FAILURE


def tvrage_date(iso):
    return datetime.date.fromisoformat(iso).strftime('%b/%d/%Y')


def quickinfo(query):
    show = find_by_name(query.get('show', [''])[0])
    if show is None:
        return 'No Show Results Were Found For "%s"' % query.get('show', [''])[0]
    eps = episodes(show)
    aired = [ep for ep in eps if datetime.date.fromisoformat(ep[3]) <= today()]
    coming = [ep for ep in eps if datetime.date.fromisoformat(ep[3]) > today()]
    lines = ['Show ID@%d' % show['tvrage_id'], 'Show Name@' + show['title'],
             'Started@' + tvrage_date(eps[0][3]),
             'Status@' + ('Ended' if show['ended'] else 'Returning Series')]
    fmt = '%02dx%02d^%s^%s'
    if aired:
        ep = aired[-1]
        lines.append('Latest Episode@' + fmt % (ep[0], ep[1], ep[2], tvrage_date(ep[3])))
    if coming:
        ep = coming[0]
        lines.append('Next Episode@' + fmt % (ep[0], ep[1], ep[2], tvrage_date(ep[3])))
    lines += ['Network@' + show.get('network', ''), 'Genres@' + ' | '.join(show['genres']),
              'Airtime@%s at %s' % (show['air_day'], show['air_time']), 'Runtime@%d' % show['runtime']]
    return '\n'.join(lines) + '\n'


def episode_list(query):
    sid = query.get('sid', [''])[0]
    show = next((s for s in SHOWS if str(s['tvrage_id']) == sid), None)
    if show is None:
        return '<?xml version="1.0" encoding="UTF-8" ?>\n<Show></Show>\n'
    e = html.escape
    out = ['<?xml version="1.0" encoding="UTF-8" ?>', '<Show><name>%s</name><totalseasons>%d</totalseasons><Episodelist>'
           % (e(show['title']), len(show['seasons']))]
    count = 0
    for n, season in enumerate(show['seasons']):
        out.append('<Season no="%d">' % (n + 1))
        for k, ep in enumerate(season):
            count += 1
            out.append('<episode><epnum>%d</epnum><seasonnum>%02d</seasonnum><airdate>%s</airdate><title>%s</title></episode>'
                       % (count, k + 1, ep[1], e(ep[0])))
        out.append('</Season>')
    out.append('</Episodelist>')
    if show['specials']:
        out.append('<Special>')
        for season, title, date in show['specials']:
            out.append('<episode><season>%d</season><airdate>%s</airdate><title>%s</title></episode>' % (season, date, e(title)))
        out.append('</Special>')
    out.append('</Show>')
    return '\n'.join(out) + '\n'


def tmdb(path, query):
    if path == '/3/tv/popular':
        shows = sorted(SHOWS, key=lambda s: -s['popularity'])
    elif path == '/3/tv/top_rated':
        shows = sorted(SHOWS, key=lambda s: -mean(s['ratings']))
    elif path == '/3/tv/on_the_air':
        shows = sorted([s for s in SHOWS if running(s)], key=lambda s: -s['popularity'])
    elif path == '/3/tv/airing_today':
        day = today().strftime('%A')
        shows = [s for s in SHOWS if running(s) and s['air_day'] in (day, 'Daily')]
    elif path == '/3/discover/tv':
        shows = sorted(SHOWS, key=lambda s: episodes(s)[0][3], reverse=True)
    else:
        return None
    page = max(1, int(query.get('page', ['1'])[0] or 1))
    results = [{'id': s['tvdb_id'], 'name': s['title'], 'first_air_date': episodes(s)[0][3],
                'vote_average': round(mean(s['ratings']), 1), 'popularity': s['popularity'],
                'poster_path': '/%d-poster.jpg' % s['tvdb_id'], 'backdrop_path': '/%d-backdrop.jpg' % s['tvdb_id']}
               for s in shows[(page - 1) * PAGE:page * PAGE]]
    return {'page': page, 'total_pages': max(1, math.ceil(len(shows) / PAGE)),
            'total_results': len(shows), 'results': results}


def tvdb_search(query):
    q = query.get('seriesname', [''])[0].replace('+', ' ').strip().lower()
    e = html.escape
    found = [s for s in SHOWS if q and q in s['title'].lower()]
    if not found:
        return '<?xml version="1.0" encoding="UTF-8" ?>\n<Data></Data>\n'
    out = ['<?xml version="1.0" encoding="UTF-8" ?>', '<Data>']
    for s in found:
        out.append('<Series><seriesid>%d</seriesid><language>en</language><SeriesName>%s</SeriesName>'
                   '<banner>graphical/%d-g.jpg</banner><Overview>%s</Overview><FirstAired>%s</FirstAired>'
                   '%s<IMDB_ID>%s</IMDB_ID><id>%d</id></Series>'
                   % (s['tvdb_id'], e(s['title']), s['tvdb_id'], e(s['overview']), episodes(s)[0][3],
                      '<Network>%s</Network>' % e(s['network']) if 'network' in s else '', s['imdb_id'], s['tvdb_id']))
    out.append('</Data>')
    return '\n'.join(out) + '\n'


def itunes(limit):
    seasons = [(show, n + 1, season) for show in SHOWS for n, season in enumerate(show['seasons'])]
    seasons.sort(key=lambda x: (-mean([r for ep in x[2] for r in ep[2]]), -x[0]['popularity']))
    e = html.escape
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           '<feed xmlns:im="http://itunes.apple.com/rss" xmlns="http://www.w3.org/2005/Atom" xml:lang="en">',
           '<id>https://itunes.apple.com/us/rss/toptvseasons/limit=%d/xml</id><title>Top TV Seasons</title>' % limit]
    for show, n, season in seasons[:limit]:
        first = datetime.date.fromisoformat(season[0][1])
        out.append('<entry><title>%s, Season %d</title><im:name>%s, Season %d</im:name>'
                   '<im:itemCount>%d</im:itemCount><im:contentType term="TV Shows" label="TV Shows">'
                   '<im:contentType term="TV Season" label="TV Season"/></im:contentType>'
                   '<im:image height="60">https://itunes.apple.com/img/%d-%d/60x60-50.jpg</im:image>'
                   '<im:image height="170">https://itunes.apple.com/img/%d-%d/170x170-75.jpg</im:image>'
                   '<im:releaseDate label="%s">%sT00:00:00-07:00</im:releaseDate></entry>'
                   % (e(show['title']), n, e(show['title']), n, len(season), show['tvdb_id'], n,
                      show['tvdb_id'], n, first.strftime('%B %-d, %Y'), first.isoformat()))
    out.append('</feed>')
    return '\n'.join(out) + '\n'


def fanart(parts):
    show = next((s for s in SHOWS if parts and str(s['tvdb_id']) == parts[-1]), None)
    if show is None:
        return 'null'
    tvdb = show['tvdb_id']

    def art(kind, ext, count):
        return [{'id': str(tvdb * 10 + k), 'url': 'http://assets.fanart.tv/fanart/tv/%d/%s/%s-%d.%s'
                 % (tvdb, kind, slug(show['title']), k + 1, ext), 'lang': 'en', 'likes': str(k)}
                for k in range(count)]
    return {show['title']: {'thetvdb_id': str(tvdb), 'clearlogo': art('clearlogo', 'png', 1),
                            'showbackground': art('showbackground', 'jpg', len(show['seasons'])),
                            'tvthumb': art('tvthumb', 'jpg', 2)}}


def person(query):
    q = query.get('q', [''])[0].replace('+', ' ').strip().lower()
    name = next((n for n in PEOPLE if n.lower() == q), None)
    if name is None:
        return {'status': 'error', 'code': 404, 'message': 'No person found'}
    known = [s for s in SHOWS if any(c[0] == name for c in s['cast'])]
    return {'status': 'success', 'code': 200, 'data': {
        'name': name, 'bio': PEOPLE[name]['bio'], 'birthDate': PEOPLE[name]['birthDate'],
        'photo': 'http://imdb.wemakesites.net/photos/%s.jpg' % slug(name),
        'knownFor': [{'title': s['title'], 'url': '/title/%s/?ref_=nm_knf_t%d' % (s['imdb_id'], k + 1)}
                     for k, s in enumerate(known)]}}


def omdb(query):
    key = query.get('i', [''])[0]
    show = find_show(key) if key.startswith('tt') else None
    if show is None:
        return {'Response': 'False', 'Error': 'Incorrect IMDb ID.'}
    eps = episodes(show)
    return {'Title': show['title'], 'Year': '%s-%s' % (eps[0][3][:4], eps[-1][3][:4] if show['ended'] else ''),
            'Runtime': '%d min' % show['runtime'], 'Genre': ', '.join(show['genres']),
            'Actors': ', '.join(c[0] for c in show['cast']), 'Plot': show['overview'],
            'Country': show.get('country', ''), 'Poster': images(show)['poster'],
            'imdbRating': '%.1f' % mean(show['ratings']), 'imdbVotes': str(len(show['ratings'])),
            'imdbID': show['imdb_id'], 'Type': 'series', 'Response': 'True'}


def cover(page_id):
    if not page_id.isdigit():
        return {'error': {'message': 'Unknown path components', 'code': 2500}}
    show = SHOWS[int(page_id) % len(SHOWS)]
    return {'cover': {'id': page_id, 'source': images(show)['fanart'].replace('slurm.trakt.us', 'graph.facebook.com')
                      .replace('http:', 'https:')}, 'id': page_id}


def png(path):
    """A small solid PNG whose colour follows the path."""
    h = zlib.crc32(path.encode())
    rgb = bytes([64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)])
    width, height = 48, 64

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = b''.join(b'\0' + rgb * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def answer(host, target):
    """(status, content type, body) for one request."""
    url = urlsplit(target)
    path, query = url.path, parse_qs(url.query)
    parts = [p for p in path.split('/') if p]
    if '.jpg' in path or '.png' in path:
        return 200, 'image/png', png(host + path)
    body = None
    if host == 'api.trakt.tv':
        body = trakt(parts, query)
    elif host == 'services.tvrage.com' and path == '/tools/quickinfo.php':
        body = quickinfo(query)
    elif host == 'services.tvrage.com' and path == '/feeds/episode_list.php':
        body = episode_list(query)
    elif host == 'api.themoviedb.org':
        body = tmdb(path, query)
    elif host == 'thetvdb.com' and path == '/api/GetSeries.php':
        body = tvdb_search(query)
    elif host == 'itunes.apple.com' and path.startswith('/us/rss/toptvseasons/limit='):
        body = itunes(int(parts[3].split('=')[1]))
    elif host == 'fanart.tv' and path.startswith('/webservice/series/'):
        body = fanart(parts)
    elif host == 'imdb.wemakesites.net' and path.startswith('/api/1.0/get/name'):
        body = person(query)
    elif host == 'www.omdbapi.com':
        body = omdb(query)
    elif host == 'graph.facebook.com' and len(parts) == 1:
        body = cover(parts[0])
    if body is None:
        return 404, 'text/plain', b'not found'
    if isinstance(body, str):
        kind = 'text/xml' if body.startswith('<?xml') else 'text/plain'
        return 200, kind + '; charset=utf-8', body.encode()
    return 200, 'application/json; charset=utf-8', json.dumps(body).encode()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        try:
            status, kind, body = answer(host, self.path)
            if not kind.startswith('image/'):
                time.sleep(LATENCY)
        except (ValueError, IndexError, KeyError):
            status, kind, body = 400, 'text/plain', b'bad request'
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def certificate():
    """Makes the self-signed certificate and the trust store that holds it, when absent."""
    cert, key, store = (os.path.join(HERE, n) for n in ('cert.pem', 'key.pem', 'truststore.jks'))
    if not os.path.exists(cert):
        names = ','.join('DNS:' + h for h in HTTPS_HOSTS + ['localhost'])
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                        '-subj', '/CN=stub', '-addext', 'subjectAltName=' + names,
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stub', '-file', cert,
                        '-keystore', store, '-storepass', 'changeit'], check=True, capture_output=True)
    return cert, key


def main():
    cert, key = certificate()
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    print('stub server on 127.0.0.1:80 and :443', flush=True)
    plain.serve_forever()


if __name__ == '__main__':
    main()
