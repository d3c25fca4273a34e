package com.renlalia.model;

parcelable LobbyOrderInfo;
