// The web player: browsing, the song table and its player, playlists, the DJ queue and accounts
(function () {
	'use strict';
	var page = document.body.dataset, base = page.base, PAGE_SIZE = 25;
	var STARS = ['\u2606\u2606\u2606\u2606\u2606', '\u2605\u2606\u2606\u2606\u2606', '\u2605\u2605\u2606\u2606\u2606',
		'\u2605\u2605\u2605\u2606\u2606', '\u2605\u2605\u2605\u2605\u2606', '\u2605\u2605\u2605\u2605\u2605'];
	// The list in the table, its sorting and paging, its rows, and the song being played
	var list = null, sort = null, dir = 0, start = 0, rows = [], playing = null;
	var editedGroup = null, editedUser = null;

	function $(id) { return document.getElementById(id); }
	function enc(s) { return encodeURIComponent(s); }
	function msg(text, error) {
		$('message').textContent = text;
		$('message').className = error ? 'error' : '';
	}
	function each(items, f) { Array.prototype.forEach.call(items, f); }

	function el(tag, text, parent) {
		var e = document.createElement(tag);
		if (text !== null) e.textContent = text;
		if (parent) parent.appendChild(e);
		return e;
	}

	function button(text, title, parent, click) {
		var b = el('button', text, parent);
		b.type = 'button';
		b.title = title;
		b.onclick = click;
		return b;
	}

	function fill(select, values) {
		select.textContent = '';
		values.forEach(function (value) { el('option', value, select).value = value; });
	}

	// Calls a JSON action, posting params when given; a reply other than 200 shows its message.
	// Values that the action URL-decodes once more are passed already encoded (enc).
	function call(url, params, done) {
		var x = new XMLHttpRequest();
		x.open(params ? 'POST' : 'GET', base + url);
		x.onload = function () {
			var reply;
			try {
				reply = JSON.parse(x.responseText);
			} catch (e) {
				msg('The server could not answer (' + x.status + ')', true);
				return;
			}
			if (reply.replyCode !== 200) msg(reply.replyMessage || 'Error ' + reply.replyCode, true);
			else if (done) done(reply);
		};
		x.onerror = function () { msg('The server cannot be reached', true); };
		if (params) {
			x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
			x.send(Object.keys(params).map(function (k) { return k + '=' + enc(params[k]); }).join('&'));
		} else {
			x.send();
		}
	}

	// Browsing: genre, artists, albums, songs; search

	function genre() { return $('genre').value; }

	function loadArtists() {
		call('/getArtistsForGenre/' + enc(genre()), null, function (r) {
			fill($('artists'), ['All'].concat(r.records.map(function (a) { return a.artistName; })));
			$('albums').textContent = '';
		});
	}

	function loadAlbums() {
		$('albums').textContent = '';
		call('/getAlbumsForArtist/' + enc(genre()) + '/' + enc($('artists').value), null, function (r) {
			fill($('albums'), ['All'].concat(r.records.map(function (a) { return a.albumName; })));
		});
		loadSongs();
	}

	function loadSongs() {
		var parts = [genre(), $('artists').value, $('albums').value || 'All'];
		load({ path: '/getAlbumSongs/' + parts.map(enc).join('/') + '/', title: parts.join(' \u203A ') });
	}

	function openPlaylist(id, name, link) {
		load({ path: '/playlists/ajax/' + enc(id) + '/', title: 'Playlist: ' + name, link: link, dj: id === page.dj });
	}

	// The song table

	// Loads a new list, or with no argument the page of the current one
	function load(newList) {
		if (newList) {
			list = newList;
			sort = null;
			dir = 0;
			start = 0;
			$('listTitle').textContent = list.title;
		}
		var tail = (sort ? 'sort=' + sort + '&dir=' + dir + '&' : '') + 'startIndex=' + start + '&results=' + PAGE_SIZE;
		call(list.path + tail, null, function (r) {
			show(r);
			if (newList && page.startPlaying === 'true' && rows.length) play(rows, 0, list.link);
		});
	}

	function show(r) {
		var body = $('songs').tBodies[0], songs = r.records, link = list.link;
		var prefix = link ? link + '/' : '';
		rows = songs;
		body.textContent = '';
		songs.forEach(function (song, i) {
			var tr = el('tr', null, body);
			[song.trackNumber, song.name, song.artist, song.album, song.genre].forEach(function (v) { el('td', v, tr); });
			rating(song, el('td', null, tr));
			var td = el('td', null, tr);
			button('\u25B6', 'Play', td, function () { play(songs, i, link); });
			var a = el('a', '\u2B07', td);
			a.href = base + '/downloadSong/' + prefix + song.id;
			a.title = 'Download';
			button('+DJ', 'Add to the DJ queue', td, function () { dj('/AddITunesDj/ajax/', song, 'added to'); });
			button('Next', 'Play next in the DJ queue', td, function () { dj('/PlayNextITunesDj/', song, 'plays next in'); });
			button('Share', 'Share address', td, function () {
				call('/getSongLink/' + song.id, null, function (l) {
					share(location.origin + base + '/songs/' + l.linkId + '/' + song.id + '.' + song.fileformat, l.expires);
				});
			});
		});
		$('range').textContent = r.totalRecords ? (start + 1) + '\u2013' + (start + r.recordsReturned) + ' of ' + r.totalRecords : 'No songs';
		$('prev').disabled = start === 0;
		$('next').disabled = start + r.recordsReturned >= r.totalRecords;
		each(document.querySelectorAll('#songs th'), function (th) {
			th.className = th.dataset.sort && th.dataset.sort === sort ? (dir ? 'desc' : 'asc') : '';
		});
		mark();
	}

	function rating(song, td) {
		var stars = Math.round((parseInt(song.rating, 10) || 0) / 20);
		if (page.canRate !== 'true' || !song.canRate) {
			td.textContent = STARS[stars];
			return;
		}
		var select = el('select', null, td);
		select.title = 'Rating';
		STARS.forEach(function (text, i) { el('option', text, select).value = i * 20; });
		select.value = stars * 20;
		select.onchange = function () {
			call('/rateItem', { songPersistentId: song.persistentId, songId: song.id, rating: select.value }, function () {
				song.rating = select.value;
				msg('Rated "' + song.name + '"');
			});
		};
	}

	function dj(action, song, what) {
		call(action + song.id, null, function () {
			msg('"' + song.name + '" ' + what + ' the DJ queue');
			if (list.dj) load();
		});
	}

	function share(address, expires) {
		$('shareNote').textContent = expires ? 'Share address (valid for 6 hours):' : 'Share address:';
		$('shareAddress').value = address;
		$('share').hidden = false;
		$('shareAddress').select();
	}

	// The player: the next row plays when a song ends

	function play(songs, i, link) {
		var song = songs[i], audio = $('audio');
		playing = { songs: songs, i: i, link: link };
		audio.src = base + '/songs/' + (link ? link + '/' : '') + song.id + '.' + song.fileformat;
		audio.play().catch(function () {});
		$('nowPlaying').textContent = song.name + (song.artist ? ' \u2014 ' + song.artist : '') + (song.album ? ' (' + song.album + ')' : '');
		$('cover').hidden = true;
		$('cover').removeAttribute('src');
		mark();
	}

	function mark() {
		each($('songs').tBodies[0].rows, function (tr, i) {
			tr.className = playing && playing.songs === rows && playing.i === i ? 'playing' : '';
		});
	}

	// The server keeps the album's cover once the song streams
	$('audio').addEventListener('loadeddata', function () {
		var album = playing.songs[playing.i].album;
		if (album) $('cover').src = base + '/getAlbumCover/' + enc(album) + '.jpeg';
	});
	$('cover').onload = function () { this.hidden = false; };
	$('cover').onerror = function () { this.hidden = true; };
	$('audio').addEventListener('error', function () {
		msg('"' + playing.songs[playing.i].name + '" could not be played', true);
	});
	$('audio').addEventListener('ended', function () {
		if (playing.i + 1 < playing.songs.length) play(playing.songs, playing.i + 1, playing.link);
	});

	// Accounts

	function setForm(form, data) {
		Object.keys(data).forEach(function (key) {
			var field = form.elements[key];
			if (field && field.type === 'checkbox') field.checked = data[key];
			else if (field) field.value = data[key];
		});
	}

	function userParams(form, usernameOld, isNew) {
		return {
			username_old: enc(usernameOld), isNew: isNew ? 1 : 0, username: enc(form.username.value),
			fullname: enc(form.fullname.value), email: enc(form.email.value), password: enc(form.password.value),
			group: enc(form.group ? form.group.value : '')
		};
	}

	$('login').onsubmit = function (e) {
		e.preventDefault();
		call('/authenticate', { username: this.username.value, password: this.password.value }, function () {
			location.replace(location.pathname === base + '/login' ? base + '/' : location.href);
		});
	};

	$('profileButton').onclick = function () {
		$('profile').hidden = !$('profile').hidden;
		if (!$('profile').hidden) {
			call('/getUserData/' + enc(page.username), null, function (u) {
				setForm($('profileForm'), u);
				$('profileForm').password.value = '';
			});
		}
	};

	$('profileForm').onsubmit = function (e) {
		e.preventDefault();
		call('/saveProfile', userParams(this, page.username, false), function () { msg('Profile saved'); });
	};

	// Administration of groups and users

	$('adminButton').onclick = function () {
		$('admin').hidden = !$('admin').hidden;
		if ($('admin').hidden) return;
		call('/getAllPlaylists', null, function (r) {
			var box = $('groupPlaylists');
			box.textContent = '';
			r.persistentIds.forEach(function (id, i) {
				var label = el('label', null, box), input = el('input', null, label);
				input.type = 'checkbox';
				input.value = id;
				label.appendChild(document.createTextNode(' ' + r.names[i]));
			});
		});
		loadGroups();
		loadUsers();
		newGroup();
		newUser();
	};

	function loadGroups(selected) {
		call('/getGroups', null, function (r) {
			var groups = r.groups || [];
			fill($('groupList'), groups);
			fill($('userForm').group, groups.filter(function (g) { return g !== 'Anonymous'; }));
			if (selected) $('groupList').value = selected;
		});
	}

	function groupFormState() {
		var f = $('groupForm');
		$('groupAccess').hidden = f.isAdmin.checked || !f.hasAccess.checked;
		$('groupPlaylists').hidden = f.allPlaylists.checked;
		f.name.readOnly = !!editedGroup && editedGroup.isAnonymous;
		f.deleteGroup.disabled = !editedGroup || editedGroup.isAnonymous;
	}

	function newGroup() {
		var f = $('groupForm');
		editedGroup = null;
		f.reset();
		f.hasAccess.checked = true;
		f.allPlaylists.checked = true;
		$('groupList').value = '';
		groupFormState();
	}

	$('newGroup').onclick = newGroup;
	$('groupForm').onchange = groupFormState;

	$('groupList').onchange = function () {
		call('/getGroupData/' + enc(this.value), null, function (g) {
			var f = $('groupForm');
			editedGroup = g;
			setForm(f, g);
			f.allPlaylists.checked = g.access_playlists === null;
			each($('groupPlaylists').querySelectorAll('input'), function (input) {
				input.checked = !!g.access_playlists && g.access_playlists.indexOf(input.value) >= 0;
			});
			groupFormState();
		});
	};

	$('groupForm').onsubmit = function (e) {
		e.preventDefault();
		var f = this, name = f.name.value, ids = [];
		each($('groupPlaylists').querySelectorAll('input:checked'), function (input) { ids.push(input.value); });
		call('/saveGroup', {
			name_old: enc(editedGroup ? editedGroup.name : ''), name: enc(name), isNew: editedGroup ? 0 : 1,
			isAnonymous: editedGroup && editedGroup.isAnonymous ? 1 : 0, isAdmin: f.isAdmin.checked ? 1 : 0,
			hasAccess: f.hasAccess.checked ? 1 : 0, canRate: f.canRate.checked ? 1 : 0,
			access_playlists: f.allPlaylists.checked ? 'null' : ids.join(',')
		}, function () {
			msg('Group "' + name + '" saved');
			editedGroup = { name: name, isAnonymous: !!editedGroup && editedGroup.isAnonymous };
			loadGroups(name);
			groupFormState();
		});
	};

	$('groupForm').deleteGroup.onclick = function () {
		var name = editedGroup.name;
		if (!confirm('Delete the group "' + name + '"?')) return;
		call('/deleteGroup', { group: enc(name) }, function () {
			msg('Group "' + name + '" deleted');
			newGroup();
			loadGroups();
		});
	};

	function loadUsers(selected) {
		call('/getUsers', null, function (r) {
			fill($('userList'), r.users);
			if (selected) $('userList').value = selected;
		});
	}

	function newUser() {
		editedUser = null;
		$('userForm').reset();
		$('userList').value = '';
		$('userForm').deleteUser.disabled = true;
	}

	$('newUser').onclick = newUser;

	$('userList').onchange = function () {
		call('/getUserData/' + enc(this.value), null, function (u) {
			var f = $('userForm');
			editedUser = u.username;
			setForm(f, u);
			f.password.value = '';
			f.deleteUser.disabled = false;
		});
	};

	$('userForm').onsubmit = function (e) {
		e.preventDefault();
		var f = this, username = f.username.value;
		call('/saveUser', userParams(f, editedUser || '', !editedUser), function () {
			msg('User "' + username + '" saved');
			editedUser = username;
			f.password.value = '';
			f.deleteUser.disabled = false;
			loadUsers(username);
		});
	};

	$('userForm').deleteUser.onclick = function () {
		var username = editedUser;
		if (!confirm('Delete the user "' + username + '"?')) return;
		call('/deleteUser', { user: enc(username) }, function () {
			msg('User "' + username + '" deleted');
			newUser();
			loadUsers();
		});
	};

	// Start: the genre's artists, and the playlist the page was opened with

	$('genre').onchange = loadArtists;
	$('artists').onchange = loadAlbums;
	$('albums').onchange = loadSongs;
	$('search').onsubmit = function (e) {
		e.preventDefault();
		var text = $('searchText').value;
		load({ path: '/search/' + enc(text) + '/', title: 'Search: ' + text });
	};
	each(document.querySelectorAll('#songs th[data-sort]'), function (th) {
		th.onclick = function () {
			if (!list) return;
			dir = sort === th.dataset.sort ? 1 - dir : 0;
			sort = th.dataset.sort;
			start = 0;
			load();
		};
	});
	$('prev').onclick = function () { start = Math.max(0, start - PAGE_SIZE); load(); };
	$('next').onclick = function () { start += PAGE_SIZE; load(); };
	$('shareClose').onclick = function () { $('share').hidden = true; };
	each($('playlists').children, function (li) {
		var id = li.dataset.id, name = li.textContent, a = el('a', name);
		li.textContent = '';
		li.appendChild(a);
		a.href = base + '/playlists/' + id;
		a.onclick = function (e) {
			e.preventDefault();
			openPlaylist(id, name, '');
		};
		if (id === page.dj) return;
		li.appendChild(document.createTextNode(' '));
		button('Share', 'Share address', li, function () {
			call('/getPlaylistLink/' + enc(id), null, function (r) {
				share(location.origin + base + '/playlists/' + r.linkId, r.expires);
			});
		});
	});

	if (page.hasAccess === 'true') {
		loadArtists();
		if (page.playlist) openPlaylist(page.playlist, page.playlistName || page.playlist, page.isLink === 'true' ? page.playlist : '');
	}
})();
