/*
 * Creates Dialogflow conversation and participant resources for a project. It authenticates with a
 * service-account key file in the CVP_HOME conf directory, named after the project id. Callers
 * build a client with getConversationClient or getParticipantsClient and create a conversation
 * with getConversationId. They then pass the returned conversation name as the parent to
 * getParticipantId. Each client factory reads the key file again and returns a new client, which
 * the caller owns.
 */
package com.lanrenor.server.contextManager;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.dialogflow.v2beta1.Conversation;
import com.google.cloud.dialogflow.v2beta1.ConversationsClient;
import com.google.cloud.dialogflow.v2beta1.ConversationsSettings;
import com.google.cloud.dialogflow.v2beta1.CreateConversationRequest;
import com.google.cloud.dialogflow.v2beta1.CreateParticipantRequest;
import com.google.cloud.dialogflow.v2beta1.Participant;
import com.google.cloud.dialogflow.v2beta1.ParticipantsClient;
import com.google.cloud.dialogflow.v2beta1.ParticipantsSettings;

import java.io.FileInputStream;
import java.io.IOException;

public class GoogleAnalyzeApiUtil {

        
        /**
         * Returns CVP_HOME followed by "\conf\" with backslash separators; getCredentialProvider
         * appends the project id and ".json", so project "p1" reads CVP_HOME\conf\p1.json.
         */
        private static String getBaseKeyPath() {
                StringBuilder basePath = new StringBuilder(System.getenv("CVP_HOME"));
                return basePath.append("\\conf\\").toString();
        }
        
        private static CredentialsProvider getCredentialProvider(String projectId) throws IOException
        {
                CredentialsProvider credentialsProvider =
                    FixedCredentialsProvider.create(
                        ServiceAccountCredentials.fromStream(new FileInputStream(getBaseKeyPath()+projectId+".json")));
                return credentialsProvider;
        }
        
        public static ConversationsClient getConversationClient(String projectId) throws IOException {
                CredentialsProvider credentialsProvider = getCredentialProvider(projectId);
                ConversationsSettings settings =
                        ConversationsSettings.newBuilder()
                                .setCredentialsProvider(credentialsProvider)
                                .build();
                return ConversationsClient.create(settings);
        }
        
        public static ParticipantsClient getParticipantsClient(String projectId) throws IOException {
                CredentialsProvider credentialsProvider = getCredentialProvider(projectId);
                ParticipantsSettings settings =
                        ParticipantsSettings.newBuilder()
                                .setCredentialsProvider(credentialsProvider)
                                .build();
                return ParticipantsClient.create(settings);
            }
        
        /**
         * The parent is "projects/" + projectId and the profile id is passed unchanged as the
         * conversation profile; returns the resource name of the created conversation.
         */
        public static String getConversationId(final ConversationsClient conversationsClient, final String projectId, final String profileId) {
            final Conversation conversation = Conversation.newBuilder()
            		.setConversationProfile(profileId)
                    .build();
            final CreateConversationRequest request =
			CreateConversationRequest.newBuilder()
			.setParent("projects/" + projectId)
			.setConversation(conversation)
			.build();
            return conversationsClient.createConversation(request).getName();
        }
        
        /**
         * conversationId is used directly as the parent, so it must be the full name returned by
         * getConversationId; returns the resource name of the new participant, which has the given
         * role.
         */
        public static String getParticipantId(final ParticipantsClient participantsClient, final Participant.Role role,
        									final String conversationId) {
            final Participant participant = Participant.newBuilder()
                    .setRole(role)
                    .build();
            final CreateParticipantRequest request =
                    CreateParticipantRequest.newBuilder()
                            .setParticipant(participant)
                            .setParent(conversationId)
                            .build();
            return participantsClient.createParticipant(request).getName();
        }
}
